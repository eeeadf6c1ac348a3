/*
 * Shows a white full-screen splash with a centered drawable looked up by name. It then asks
 * NativeUtil to show a user agreement with two click handlers: the first starts AppActivity and
 * closes the splash, and the second only closes the splash.
 */
package com.zendano.zuma.mz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdaro.NativeUtil;

public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setBackgroundColor(Color.WHITE);

        ImageView imageView = new ImageView(this);
        // The drawable is found by name at runtime, so a missing resource yields id 0 instead of a
        // compile error.
        int id = getResources().getIdentifier("unity_static_splash", "drawable", getPackageName());
        imageView.setImageResource(id);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        imageViewLayoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(imageView, imageViewLayoutParams);

        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        // addContentView adds the layout on top of the window content rather than replacing it
        // through setContentView.
        addContentView(frameLayout, frameLayoutParams);

        NativeUtil.showUserAgreement(
                this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SplashActivity.this, AppActivity.class);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so pressing back in
                        // AppActivity does not return here.
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This handler closes the splash without ever starting AppActivity.
                        finish();
                    }
                });
    }
}
