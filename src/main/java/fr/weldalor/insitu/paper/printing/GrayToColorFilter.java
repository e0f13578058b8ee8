/*
 * ORs each pixel's ARGB with the colour's, e.g. 0xFF808080 | 0xFFFF0000 gives 0xFFFF8080.
 */
package fr.weldalor.insitu.paper.printing;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

public class GrayToColorFilter extends RGBImageFilter{
  private Color c;
  public GrayToColorFilter(Color c){
    this.c = c;
  }
  public int filterRGB(int x, int y, int argb) {
    return ((argb|c.getRGB()));
  }
}
