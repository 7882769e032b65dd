/*
 * Shows a list of multimedia items full screen as an image slider that turns pages by itself,
 * starting at a page chosen by the caller. The caller passes the list as a serializable extra
 * under "multiMediaList" and the start page as a string under "position". The list goes to a
 * MultiMediaSliderAdapter, which loads one image per page. A close icon ends the activity.
 */
package com.vallanex.nativeui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.vallanex.mobileapp.R;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import dtos.post.TMultimedia;

import java.util.ArrayList;

public class FullScreenMultiMediaImageActivity extends AppCompatActivity 
{
    ArrayList<TMultimedia> multiMediaList;
    SliderView sliderView;
    private MultiMediaSliderAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_multi_media_image);

        Bundle startingIntent = getIntent().getExtras();
        multiMediaList = (ArrayList<TMultimedia>)startingIntent.getSerializable("multiMediaList");
        // The start page arrives as text rather than an int, so it is parsed further down; for
        // example "2" opens the third item of the list.
        String position = startingIntent.getString("position");

        ImageView closeView = (ImageView)findViewById(R.id.closeView);
        sliderView = findViewById(R.id.imageSlider);
        adapter = new MultiMediaSliderAdapter(this, multiMediaList);

        sliderView.setSliderAdapter(adapter);
        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation by using IndicatorAnimationType. :WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE and SWAP!!
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.BLACK);
        sliderView.setScrollTimeInSec(3);
        // With the back-and-forth direction set above and a scroll time of 3, auto cycling moves
        // to a new page every three seconds once startAutoCycle runs.
        sliderView.setAutoCycle(true);
        try
        {
            sliderView.setCurrentPagePosition(Integer.parseInt(position));
        }
        catch (Exception e)
        {
            // missing or invalid position keeps the default page
        }
        sliderView.startAutoCycle();

        closeView.setOnClickListener((v) -> {
            finish();
        });
    }
}
