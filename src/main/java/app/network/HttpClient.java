/*
 * Runs HTTP requests over HttpURLConnection and wraps each result in an HttpResponse. execute uses
 * the default timeout and calls performRequest, which opens the connection through openConnection,
 * sets headers, method and timeouts, writes a POST body through writePostBody and then reads the
 * response. Failures are reported through DiagnosisReporter under the request's name. HTTPS
 * connections get the TLS-restricting factory from TlsSocketFactory.getDefault when one can be
 * built. Each method first offers its arguments to ChangeDispatcher and, if the dispatch is
 * handled, returns that result instead of running its own body.
 */
package app.network;

import android.text.TextUtils;

import app.config.AppConfig;
import app.diagnosis.DiagnosisInfo;
import app.diagnosis.DiagnosisReporter;
import app.patch.ChangeDispatcher;
import app.patch.ChangeHolder;
import app.patch.DispatchResult;
import app.device.image.IoUtils;

import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.network.HttpRequest;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.gamecenter.sdk.request.QHttpRequest;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

public class HttpClient implements HttpExecutor {
	public static ChangeHolder quickRedirect;

	private static final String TAG = "h";

	/**
	 * Five TIMEOUT_UNITs, used for both the connect and the read timeout, which HttpURLConnection
	 * reads as milliseconds.
	 */
	public static final int DEFAULT_TIMEOUT = AppConfig.TIMEOUT_UNIT * 5;

	@Override
	public HttpResponse execute(HttpRequest request) {
		// Id 128 and the parameter-type array identify this method to the dispatcher; the other
		// methods use ids 129 to 131 in the same way.
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[] { request },
				this, quickRedirect, false, 128,
				new Class[] { HttpRequest.class }, HttpResponse.class);
		if (dispatch.handled) {
			return (HttpResponse) dispatch.result;
		}
		return performRequest(request, DEFAULT_TIMEOUT);
	}

	public HttpResponse performRequest(HttpRequest request, int timeout) {
		DispatchResult dispatch = ChangeDispatcher
				.dispatch(new Object[] { request, new Integer(timeout) }, this,
						quickRedirect, false, 129, new Class[] {
								HttpRequest.class, int.class },
						HttpResponse.class);
		if (dispatch.handled) {
			return (HttpResponse) dispatch.result;
		}
		// The result takes three forms: null when the connection can't be opened or any step
		// throws, a response with a body stream for status 200, and a bodiless response for any
		// other status.
		try {

			// A null connection means openConnection has already reported the failure.
			HttpURLConnection connection = openConnection(request.m(),
					request.l());
			if (connection == null) {
				MLog.w(TAG, "HttpUrlConnection is null");
				return null;
			}
			List<HttpHeader> headerList = request.k();
			HttpHeader header;
			// A null list adds no headers; setRequestProperty replaces earlier values, so with a
			// repeated name only the last value is sent.
			if (headerList != null) {
				for (Iterator<HttpHeader> it = headerList.iterator(); it
						.hasNext();) {
					header = it.next();
					connection.setRequestProperty(header.getName(), header.getValue());
				}
			}
			// Headers, method and timeouts must be set before writePostBody, because
			// getOutputStream starts the request and later property changes are rejected. Any
			// method other than GET is sent as "POST", but a body is written only for Method.POST.
			connection.setRequestMethod(request.i() == HttpRequest.Method.GET ? "GET"
					: "POST");
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if (request.i() == HttpRequest.Method.POST) {
				writePostBody(connection, request);
			}
			// If writePostBody already opened the output stream, the connection is live and this
			// call has no further effect.
			connection.connect();
			// The message is read only for the diagnosis report on a non-200 status.
			String responseMessage = connection.getResponseMessage();
			int statusCode = connection.getResponseCode();
			// Only exactly 200 counts as success; 204 or 301, for example, go to the reporting
			// branch.
			if (statusCode == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = connection.getInputStream();
				// The encoding is lowercased first, so "GZIP" or "x-gzip" also matches; the
				// GZIPInputStream constructor reads the gzip header and throws into the catch
				// below if it is bad.
				if (!TextUtils.isEmpty(connection.getContentEncoding())) {
					String contentEncoding = connection.getContentEncoding()
							.toLowerCase(Locale.getDefault());
					if ((!TextUtils.isEmpty(contentEncoding))
							&& (contentEncoding.contains("gzip")))
						inputStream = new GZIPInputStream(
								connection.getInputStream());
				}
				// The connection is left open because the caller reads the stream; the length is
				// the encoded size and is -1 when the server sends none.
				return new HttpResponse(statusCode,
						connection.getContentLength(), inputStream);
			} else {
				// Non-200 responses are reported with the code and message, the connection is
				// closed, then they fall through to the empty response below.
				DiagnosisReporter.report(request.l(),
						DiagnosisInfo.withDetails(
								DiagnosisStep.KEY_FAIL_WHEN_SERVER_RESPONSE_STATUS_CODE_IS_NOT_200,
								String.valueOf(statusCode), responseMessage));
				connection.disconnect();
			}
			// For example, a 404 yields HttpResponse(404, 0, null).
			return new HttpResponse(statusCode, 0L, null);
		} catch (Exception e) {
			DiagnosisReporter.report(request.l(),
					DiagnosisInfo.fromException(DiagnosisStep.KEY_EXCEPTION_WHEN_PERFORM_REQUEST, e));
			MLog.e(TAG, "performRequest", e);
		}
		return null;
	}

	private HttpURLConnection openConnection(String url,
			String requestName) {
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[] {
				url, requestName }, this, quickRedirect, false, 130,
				new Class[] { String.class, String.class },
				HttpURLConnection.class);
		if (dispatch.handled) {
			return (HttpURLConnection) dispatch.result;
		}
		try {
			if (url.startsWith("https")) {
				HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) new URL(
						url).openConnection();
				TlsSocketFactory tlsSocketFactory = TlsSocketFactory
						.getDefault();
				if (tlsSocketFactory != null) {
					httpsUrlConnection.setSSLSocketFactory(tlsSocketFactory);
				}
				return httpsUrlConnection;
			} else {
				return (HttpURLConnection) new URL(url)
						.openConnection();
			}
		} catch (Exception e) {
			// Returning null here tells performRequest the failure is already reported.
			DiagnosisReporter.report(requestName,
					DiagnosisInfo.fromException(
							DiagnosisStep.KEY_EXCEPTION_WHEN_CREATE_CONNECTION,
							e));
			e.printStackTrace();
			return null;
		}
	}

	private void writePostBody(HttpURLConnection connection,
			HttpRequest request) {
		DispatchResult dispatch = ChangeDispatcher.dispatch(new Object[] { connection,
				request }, this, quickRedirect, false, 131, new Class[] {
				HttpURLConnection.class, HttpRequest.class }, Void.TYPE);
		if (dispatch.handled) {
			return;
		}
		OutputStreamWriter outputStreamWriter = null;
		try {
			// Output must be enabled before getOutputStream is called.
			connection.setDoOutput(true);
			if (request instanceof QHttpRequest) {
				// This SDK's own requests carry a ready-made body (such as JSON), written as it is.
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(((QHttpRequest) request).getBody());
				outputStream.close();
				return;
			}
			List<HttpHeader> params = request.j();
			StringBuilder body;
			// With no parameters nothing is written, but the request is still sent as POST.
			if ((params == null) || (params.size() <= 0)) {
				return;
			} else {
				body = new StringBuilder();
				for (int i = 0; i < params.size(); i++) {
					HttpHeader param = params
							.get(i);
					// Entries that are null or have an empty name or value are dropped.
					if ((param == null)
							|| (TextUtils.isEmpty(param.getName()))
							|| (TextUtils.isEmpty(param.getValue()))) {
						continue;
					}
					// Each pair is URL-encoded and joined with "&"; for example, name "a b" and
					// value "x&y" give "a+b=x%26y", and the last "&" is removed below.
					body.append(URLEncoder.encode(param
							.getName(), "UTF8"));
					body.append("=");
					body.append(URLEncoder.encode(param
							.getValue(), "UTF8"));
					body.append("&");
				}
				if (body.length() > 0)
					body.deleteCharAt(body.length() - 1);
			}
			// URLEncoder output is pure ASCII, so the writer's default charset doesn't change the
			// bytes.
			outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
			outputStreamWriter.write(body.toString());
			outputStreamWriter.flush();
		} catch (Exception e) {
			MLog.e(TAG, "post", e);
		} finally {
			// Closes the writer and its stream on every path; it is still null after an early
			// return.
			IoUtils.closeQuietly(outputStreamWriter);
		}
	}
}
