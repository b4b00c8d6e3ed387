package com.fenvabex.libpromo.api;

/**
 * An app promoted on the more-game page with a video and its cover picture.
 */
public class MoreGameVideoAppData extends MoreGameAppData {
    private String vid;
    private String pic;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
