// Stand-in for Smarteist AutoImageSlider (not served by any registry): only the members the app calls.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
