// Stand-in for the administration host's com.ibm.db2.tools.common.CommonImageRepository (host not available): common images; the art is not available, so each icon is a blank 16x16 image.
package com.ibm.db2.tools.common;

import javax.swing.ImageIcon;

public class CommonImageRepository {
    public static ImageIcon getCommonIcon(int id) { return common.ImageRepository.getIcon(id); }
    public static ImageIcon getScaledIcon(int id) { return common.ImageRepository.getIcon(id); }
}
