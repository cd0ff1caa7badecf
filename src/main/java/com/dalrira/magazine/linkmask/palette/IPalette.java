/*
 * Strategy interface that turns a Generator's bitmap, crop and settings into a PaletteColor.
 */
package com.dalrira.magazine.linkmask.palette;

public interface IPalette {

    public PaletteColor onPalette(Generator generator);

}
