/*
 * An image request keyed by URL and target size. Equality compares only the full URL with its
 * query string. The cache key also encodes width and height. So two sizes of one URL are equal
 * requests but have separate cache entries.
 */
package com.sohu.lib.net.request;

public class ImageRequest extends DataRequest {

    private int width;

    private int height;

    public ImageRequest(String url) {
        this(url, 0);
    }

    private ImageRequest(String url, int access) {
        super(url, 0);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj != null) {
            ImageRequest request = (ImageRequest) obj;
            String url = request.getUrlWithQueryString();
            // An argument that is not an ImageRequest fails in the cast above. A request whose
            // full URL is null never equals anything.
            if (url != null && url.equals(getUrlWithQueryString())) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    /**
     * 以宽高为准，建立只能用于imageParser的缓存机制
     * 
     * @return
     */
    @Override
    public String getCacheKey() {
        String url = getUrlWithQueryString();
        StringBuilder builder = new StringBuilder(url.length() + 12);
        // Example: width 100, height 50 and url u give "#W100#H50u"; unset sizes stay 0, giving
        // "#W0#H0u". The extra 12 characters of capacity are only a sizing hint.
        builder.append("#W").append(width).append("#H").append(height).append(url);
        return builder.toString();
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }
    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
