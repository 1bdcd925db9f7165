// The page's side of the bridge to the SDK. The page calls JsBridge.call(func, params, callback)
// and listens with JsBridge.on(eventId, handler). Calls wait in a queue; the native side is told
// through migamecenter://dispatch_message/ and fetches the queue with _fetchQueue, which hands it
// over as migamecenter://private/setresult/SCENE_FETCHQUEUE&<URL-encoded JSON array>. The native
// side answers through _handleMessageFromNative with callbacks and events.
(function () {
    if (window.JsBridge) {
        return;
    }
    var queue = [];
    var callbacks = {};
    var handlers = {};
    var seq = 0;
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    window.JsBridge = {
        _init: function (info) {
            this.version = info && info.version;
            var ready = document.createEvent('Events');
            ready.initEvent('JsBridgeReady', false, false);
            document.dispatchEvent(ready);
        },
        call: function (func, params, callback) {
            var msg = {func: func, __params: params || {}};
            if (callback) {
                msg.__callback_id = 'cb_' + (++seq);
                callbacks[msg.__callback_id] = callback;
            }
            queue.push(msg);
            frame.src = 'migamecenter://dispatch_message/';
        },
        on: function (eventId, handler) {
            handlers[eventId] = handler;
        },
        _fetchQueue: function () {
            var json = JSON.stringify(queue);
            queue = [];
            frame.src = 'migamecenter://private/setresult/SCENE_FETCHQUEUE&' + encodeURIComponent(json);
        },
        _handleMessageFromNative: function (msg) {
            var params = msg.__params || {};
            if (msg.__msg_type === 'callback') {
                var callback = callbacks[msg.__callback_id];
                delete callbacks[msg.__callback_id];
                if (callback) {
                    callback(params);
                }
            } else if (msg.__msg_type === 'event' && handlers[msg.__event_id]) {
                handlers[msg.__event_id](params);
            }
        }
    };
})();
