/*
 * Robolectric tests of list adapters: ImageAdapter inside a ViewPager, and the medal folder rows
 * of Feed_medaplas_pasta_grid and Area_atleta_class, which fill in owner names, photos and images
 * from the database after binding. The row tests rebind a view to another item and then change the
 * first item's data. They check that late or later answers never reach a row that now shows
 * something else. folders sets up the data through ProfileTest helpers. seen waits for the app's
 * own database client, so a missing update is not mistaken for a slow one.
 */
package com.SYVOVIO;

import static com.SYVOVIO.ProfileTest.ANA;
import static com.SYVOVIO.ProfileTest.BIA;
import static com.SYVOVIO.TimelineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @Test
    public void imageAdapterPagesItsThreeDrawables() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        host.setContentView(pager);
        // A limit of 2 from page 0 keeps pages 0 to 2 built, so all three pages become children at
        // once.
        pager.setOffscreenPageLimit(2);
        pager.setAdapter(new ImageAdapter(host));
        Db.waitFor(() -> pager.getChildCount() == 3);
        for (int i = 0; i < 3; i++) assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
    }

    /** Ana's folder and Bia's, each with its cover; returns their keys. */
    static String[] folders() throws Exception {
        ProfileTest.fresh();
        ProfileTest.addFolder("Maratona SP", 0);
        Db.signIn(BIA, "Bia");
        ProfileTest.addFolder("Corrida Rio", 1);
        // Each Medalhas object holds one folder, so its first key is that folder's key.
        return new String[] {new JSONObject(Db.get("users/" + ANA + "/Medalhas")).keys().next(), new JSONObject(Db.get("users/" + BIA + "/Medalhas")).keys().next()};
    }

    /** Waits until the app's database client has seen path hold value. */
    static void seen(String path, String value) throws Exception {
        // A one-slot array lets the anonymous listener hand its value to the waiting lambda.
        String[] now = {null};
        new Firebase(UserDetails.Firebase_URL).child(path).addValueEventListener(new ValueEventListener() {
            public void onDataChange(DataSnapshot s) { now[0] = String.valueOf(s.getValue()); }
            public void onCancelled(FirebaseError e) { }
        });
        Db.waitFor(() -> value.equals(now[0]));
    }

    @Test
    public void folderGridRowsShowTheirOwnOwnersNamePhotoAndImages() throws Exception {
        String[] keys = folders();
        Db.put("users/" + ANA + "/Photo", Db.get("users/" + ANA + "/Medalhas/" + keys[0] + "/Imagem"));
        // The second owner's name is stored as JSON null; the row is expected to show the text
        // null.
        Db.put("users/" + BIA + "/Nome", "null");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Owner ids are passed without their leading +.
        Feed_medaplas_pasta_grid grid = new Feed_medaplas_pasta_grid(host, keys, new String[] {"Maratona SP", "Corrida Rio"},
                new String[] {ANA.substring(1), BIA.substring(1)}, new String[] {"OURO", "PRATA"});
        FrameLayout parent = new FrameLayout(host);
        View ana = grid.getView(0, null, parent), bia = grid.getView(1, null, parent);
        // Binding the same view twice must still leave one image in its flipper.
        grid.getView(0, ana, parent); // drawn again before the answers come
        ImageView foto = (ImageView) ana.findViewById(R.id.circleImageView4);
        Drawable perfil = foto.getDrawable();
        // The photo must change from what the view showed before, once the loaded profile image is
        // drawn.
        Db.waitFor(() -> ChatTest.drawn(foto) && foto.getDrawable() != perfil);
        assertEquals("Ana Souza", text(ana, R.id.textView135));
        assertEquals("null", text(bia, R.id.textView135));
        assertEquals(1, ((ViewFlipper) ana.findViewById(R.id.flipper)).getChildCount());
        assertEquals(1, ((ViewFlipper) bia.findViewById(R.id.flipper)).getChildCount());
        // Reusing the first view for position 1, as a scroll does, must make it show the second
        // owner.
        grid.getView(1, ana, parent); // a scroll
        Db.waitFor(() -> text(ana, R.id.textView135).equals("null"));
        Db.put("users/" + ANA + "/Nome", "\"Ana Maria\"");
        // Once the app's client has the new name, the reused view must still show the second
        // owner's text.
        seen("users/" + ANA + "/Nome", "Ana Maria");
        assertEquals("null", text(ana, R.id.textView135));
    }

    @Test
    public void timelineRowShowsOnlyTheItemLastBoundToIt() throws Exception {
        String[] keys = folders();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String capa = Db.get("users/" + ANA + "/Medalhas/" + keys[0] + "/Imagem").replace("\"", "");
        Area_atleta_class adapter = new Area_atleta_class(Arrays.asList(
                new Arquivamento_imagem(keys[0], ANA.substring(1), "Maratona SP", capa, "OURO", "1", new ArrayList<>(), new ArrayList<>(), host),
                new Arquivamento_imagem(keys[1], BIA.substring(1), "Corrida Rio", capa, "PRATA", "1", new ArrayList<>(), new ArrayList<>(), host),
                new Arquivamento_imagem("uber", "5500000000000", "Uber", capa, "patrocinado", "0", new ArrayList<>(), new ArrayList<>(), host)));
        Area_atleta_class.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(host), 0);
        // One holder is bound in turn to each item, as a recycled row would be.
        adapter.onBindViewHolder(row, 0);
        Db.waitFor(() -> text(row.itemView, R.id.textView135).equals("Ana Souza"));
        adapter.onBindViewHolder(row, 1);
        Db.waitFor(() -> text(row.itemView, R.id.textView135).equals("Bia Lima"));
        Db.put("users/" + ANA + "/Nome", "\"Ana Maria\"");
        seen("users/" + ANA + "/Nome", "Ana Maria");
        assertEquals("Bia Lima", text(row.itemView, R.id.textView135));

        adapter.onBindViewHolder(row, 2); // a sponsor without a Photo, bound again after a scroll
        adapter.onBindViewHolder(row, 2);
        // Waits until the client has read the missing sponsor photo, so both binds have had their
        // answer before the flipper is counted.
        seen("patrocinados/uber/Photo", "null");
        assertEquals(1, ((ViewFlipper) row.itemView.findViewById(R.id.flipper)).getChildCount());
    }
}
