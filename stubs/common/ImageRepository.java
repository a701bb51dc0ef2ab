// Stand-in for the administration host's common.ImageRepository (host not available): the host image repository; the art is not available, so each icon is a blank 16x16 image.
package common;

import java.awt.image.BufferedImage;
import javax.swing.ImageIcon;

public class ImageRepository {
    public static ImageIcon getIcon(int id) {
        return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
