/*
 * Nested beans for an ad-options response: OurAds holds a success code and a MsgBean, MsgBean
 * holds one AdOptionsBean, and that bean holds an id, a show flag, a link and an image URL, all as
 * strings. Every level has a getter and a setter, so the tree is filled level by level.
 */
package com.galdarex.home.model;

public class OurAds {
    private MsgBean msg;
    /**
     * Integer status code; stays 0 until setSuccess is called.
     */
    private int success;

    /**
     * Returns null until setMsg is called, so callers reaching ad_options must check each level.
     */
    public MsgBean getMsg() {
        return msg;
    }

    public int getSuccess() {
        return success;
    }

    public void setMsg(MsgBean msg) {
        this.msg = msg;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    /**
     * Static nested class, so it can be created without an OurAds instance.
     */
    public static class MsgBean {
        private AdOptionsBean ad_options;

        public AdOptionsBean getAd_options() {
            return ad_options;
        }

        public void setAd_options(AdOptionsBean ad_options) {
            this.ad_options = ad_options;
        }

        /**
         * Field names keep their underscores, and the accessors follow them.
         */
        public static class AdOptionsBean {
            private String pk_id;
            /**
             * Show flag kept as a string, not a boolean.
             */
            private String show_ads;
            private String link_to_open;
            private String image_url;

            public String getPk_id() {
                return pk_id;
            }

            public String getShow_ads() {
                return show_ads;
            }

            public String getLink_to_open() {
                return link_to_open;
            }

            public String getImage_url() {
                return image_url;
            }

            public void setPk_id(String pk_id) {
                this.pk_id = pk_id;
            }

            public void setShow_ads(String show_ads) {
                this.show_ads = show_ads;
            }

            public void setLink_to_open(String link_to_open) {
                this.link_to_open = link_to_open;
            }

            public void setImage_url(String image_url) {
                this.image_url = image_url;
            }
        }
    }
}
