/*
 * Shows the picture whose URL is held in UserDetails.LinkFoto, with a toolbar menu, a back button
 * and a share button. Back clears LinkFoto and closes the screen. Share sends the same URL through
 * the system chooser as an image stream.
 */
package com.SYVOVIO;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class open_image extends AppCompatActivity {

    ImageView foto;
    ImageView voltar;
    ImageView share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_image_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarImageShow);
        setSupportActionBar(toolbar);

        foto = (ImageView) findViewById(R.id.imageView61);
        voltar = (ImageView) findViewById(R.id.imageView62);
        share = (ImageView) findViewById(R.id.imageView63);
        foto = (ImageView)findViewById(R.id.imageView61);

        // Picasso loads the URL asynchronously and fills the view when the download completes.
        Picasso.get()
                .load(UserDetails.LinkFoto)
                .into(foto);

        voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset on leaving, so the link does not outlive this screen.
                UserDetails.LinkFoto = null;
                finish();
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Passes the remote URL itself as the stream extra; the receiving app decides what
                // to do with it.
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(UserDetails.LinkFoto));
                intent.setType("image/*");

                startActivity(Intent.createChooser(intent, "Enviar para..."));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_image, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }



}
