/*
 * Immutable set of four flags telling which interactions a map implementation supports: map
 * clicks, marker clicks, marker dragging and camera-move events. Instances come only from the
 * nested Builder, whose setters chain and whose build copies the current flag values; any flag
 * never set stays false.
 */
package mobi.prironix.common.map;

public final class MapFeatures {

    private final boolean clickOnMapSupported;
    private final boolean clickOnMarkerSupported;
    private final boolean dragMarkerSupported;
    private final boolean cameraMoveSupported;

    private MapFeatures(boolean clickOnMapSupported, boolean clickOnMarkerSupported, boolean dragMarkerSupported, boolean cameraMoveSupported) {
        this.clickOnMapSupported = clickOnMapSupported;
        this.clickOnMarkerSupported = clickOnMarkerSupported;
        this.dragMarkerSupported = dragMarkerSupported;
        this.cameraMoveSupported = cameraMoveSupported;
    }

    public boolean isClickOnMapSupported() {
        return clickOnMapSupported;
    }

    public boolean isClickOnMarkerSupported() {
        return clickOnMarkerSupported;
    }

    public boolean isDragMarkerSupported() {
        return dragMarkerSupported;
    }

    public boolean isCameraMoveSupported() {
        return cameraMoveSupported;
    }

    /**
     * Reusable builder: build copies the flags into a new instance, so setter calls made
     * afterwards do not change features already built.
     */
    public static final class Builder {

        private boolean clickOnMapSupported;
        private boolean clickOnMarkerSupported;
        private boolean dragMarkerSupported;
        private boolean cameraMoveSupported;

        public Builder setClickOnMapSupported(boolean clickOnMapSupported) {
            this.clickOnMapSupported = clickOnMapSupported;
            return this;
        }

        public Builder setClickOnMarkerSupported(boolean clickOnMarkerSupported) {
            this.clickOnMarkerSupported = clickOnMarkerSupported;
            return this;
        }

        public Builder setDragMarkerSupported(boolean dragMarkerSupported) {
            this.dragMarkerSupported = dragMarkerSupported;
            return this;
        }

        public Builder setCameraMoveSupported(boolean cameraMoveSupported) {
            this.cameraMoveSupported = cameraMoveSupported;
            return this;
        }

        /**
         * Each call returns a new MapFeatures, so one builder can produce several differing
         * instances in turn.
         */
        public MapFeatures build() {
            return new MapFeatures(this.clickOnMapSupported, this.clickOnMarkerSupported, this.dragMarkerSupported, this.cameraMoveSupported);
        }
    }

}
