package com.SYVOVIO;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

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
