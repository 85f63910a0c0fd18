package com.ralnetia.smartview.grid;

import java.util.Vector;

import com.ralnetia.smartview.util.SvUtil;

/**
 * A block of row or column members of a slice. The body is a "|" separated list read row by row,
 * width members per row; each row is padded with "" to startCol + width entries.
 */
public class MemberRegion {
    private static final String BLANK = "";

    private int startRow = 0;
    private int startCol = 0;
    private int width = 0;
    private int height = 0;
    private String[][] members = new String[0][0];

    public MemberRegion() {
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartCol() {
        return startCol;
    }

    public void setStartCol(int startCol) {
        this.startCol = startCol;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String[][] getMembers() {
        return members;
    }

    /**
     * Splits the body into height rows of width members. Missing members are "".
     */
    public void setMembers(String body) {
        Vector<String> list = (body == null || body.length() == 0) ? new Vector<String>() : SvUtil.getList(body);
        int w = width > 0 ? width : list.size();
        int h = height > 0 ? height : (w > 0 ? (list.size() + w - 1) / w : 0);
        int rowLen = Math.max(w, startCol + width);
        members = new String[h][rowLen];
        for (int i = 0; i < h; i++) {
            for (int j = 0; j < rowLen; j++) {
                int k = i * w + j;
                members[i][j] = (j < w && k < list.size()) ? list.get(k) : BLANK;
            }
        }
    }
}
