/*
 * Plain holder pairing a text label with an icon value and a color value.
 */
package com.velrevo.spinner.model;

public class SpinnerItem {

    public String text;
    public int icon;
    public int color;

}
