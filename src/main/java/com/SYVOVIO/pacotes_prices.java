/*
 * Displays the static packages-and-prices layout. Its only behavior is the return arrow, which
 * opens activity_00 and finishes this screen so it does not stay on the back stack.
 */
package com.SYVOVIO;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class pacotes_prices extends AppCompatActivity {

    private ImageView retornar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pacotes_precos);

        retornar = (ImageView)findViewById(R.id.imageView79);

        retornar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(pacotes_prices.this,activity_00.class));
                finish();
            }
        });
    }

}
