package com.SYVOVIO;

import static com.SYVOVIO.ProfileTest.ANA;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @Test
    public void folderGridRowCountsTheFolderImages() throws Exception {
        ProfileTest.fresh();
        ProfileTest.addFolder("Maratona SP", 0);
        FolderTest.addPhoto(FolderTest.open());
        String pasta = new JSONObject(Db.get("users/" + ANA + "/Medalhas")).keys().next();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(host);
        host.setContentView(list);
        Feed_medaplas_pasta_grid adapter = new Feed_medaplas_pasta_grid(host, new String[] {pasta},
                new String[] {"Maratona SP"}, new String[] {ANA.substring(1)}, new String[] {"OURO"});
        list.setAdapter(adapter);
        Db.waitFor(() -> list.getChildCount() == 1 && ((TextView) list.getChildAt(0).findViewById(R.id.textView135)).getText().toString().equals("Ana Souza"));
        View row = list.getChildAt(0);
        assertEquals("2 Imagens", ((TextView) row.findViewById(R.id.quantidade)).getText().toString());
        assertEquals("Maratona SP", ((TextView) row.findViewById(R.id.textView105)).getText().toString());
    }

    @Test
    public void imageAdapterPagesItsThreeDrawables() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        host.setContentView(pager);
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new ImageAdapter(host));
        Db.waitFor(() -> pager.getChildCount() == 3);
        for (int i = 0; i < 3; i++) assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
    }
}
