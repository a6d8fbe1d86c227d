/*
 * Describes an image or file by URL, optional local path and pixel size. permanent is derived from
 * the path, so it is true exactly when localPath is set. equals and hashCode cover the same five
 * fields, and localPath may be null in both. equals compares url with equals, which needs url to
 * be non-null on the receiving side.
 */
package com.elvovia.ad.internal.ad;

import java.util.Objects;

public final class Resource {

    public final String url;
    public final String localPath;
    public final boolean permanent;
    public final int width;
    public final int height;

    public Resource(String url, String localPath, int width, int height) {
        this.url = url;
        this.localPath = localPath;
        // A Resource built with a local path counts as permanent; one with only a URL does not.
        this.permanent = (localPath != null);
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Also rejects null, so the null check above returns the same answer.
        if (!(obj instanceof Resource)) {
            return false;
        }
        Resource o = (Resource)obj;
        return (
                url.equals(o.url) &&
                        Objects.equals(localPath, o.localPath) &&
                        permanent == o.permanent &&
                        width == o.width &&
                        height == o.height);
    }

    @Override
    public final int hashCode() {
        int h = 1;
        h = h * 31 + url.hashCode();
        // A null localPath contributes 0, matching Objects.equals treating two nulls as equal.
        h = h * 31 + (localPath == null ? 0 : localPath.hashCode());
        h = h * 31 + (permanent ? 1 : 0);
        h = h * 31 + width;
        h = h * 31 + height;
        return h;
    }

    @Override
    public final String toString() {
        return "Resource{" +
                ", url='" + url + '\'' +
                ", isPermanent=" + permanent +
                ", width=" + width +
                ", height=" + height +
                '}';
    }
}
