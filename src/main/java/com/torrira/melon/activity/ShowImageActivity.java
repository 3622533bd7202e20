package com.torrira.melon.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the image file given as the intent data; a tap closes it.
 */
public class ShowImageActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageURI(getIntent().getData());
        imageView.setOnClickListener(this);
        setContentView(imageView);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
