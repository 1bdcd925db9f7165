/*
 * Checks PayAdapter's rows: each row shows its item's logo and name, a row view this adapter made
 * is rebound in place when passed back as convertView, a foreign view is replaced by a new row,
 * and setItems changes the count the ListView sees, with null giving zero.
 */
package ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.image.cache.PayItem;

import com.xheel.ds.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Payment list rows. */
@RunWith(RobolectricTestRunner.class)
public class PayAdapterTest {

    private static void assertRow(View row, int logo, String name) {
        ImageView logoView = row.findViewById(R.id.iv_logo);
        // The logo is compared by the resource id its drawable was created from, since drawables
        // do not compare by content.
        assertEquals(logo, shadowOf(logoView.getDrawable()).getCreatedFromResId());
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void rowsShowEachItemAndRecycledRowsAreReused() {
        Context context = RuntimeEnvironment.getApplication();
        PayAdapter adapter = new PayAdapter(context);
        adapter.setItemsArray(new PayItem[]{new PayItem(R.drawable.mio_img_title, "Card"),
                new PayItem(R.drawable.abc_control_background_material, "Wallet")});
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        assertEquals(2, adapter.getCount());

        View row = adapter.getView(0, null, list);
        assertRow(row, R.drawable.mio_img_title, "Card");
        // Passing the first row back for position 1 returns the same view, now showing the second
        // item.
        assertSame(row, adapter.getView(1, row, list));
        assertRow(row, R.drawable.abc_control_background_material, "Wallet");
        // a recycled view without a holder is not reused
        View fresh = adapter.getView(1, new View(context), list);
        assertNotSame(row, fresh);
        assertRow(fresh, R.drawable.abc_control_background_material, "Wallet");

        adapter.setItems(Arrays.asList(new PayItem(R.drawable.abc_control_background_material, "Bank")));
        // The ListView's count follows the adapter after setItems.
        assertEquals(1, list.getCount());
        // A null list empties the adapter instead of throwing.
        adapter.setItems(null);
        assertEquals(0, adapter.getCount());
    }
}
