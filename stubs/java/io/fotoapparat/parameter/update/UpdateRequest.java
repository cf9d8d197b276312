// Stand-in for Fotoapparat 1.x (io.fotoapparat), the camera library: a plain camera.
package io.fotoapparat.parameter.update;

import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.selector.SelectorFunction;

/** Camera parameters to change while the camera runs; null leaves one as it is. */
public class UpdateRequest {

    public final SelectorFunction<Flash> flash;

    private UpdateRequest(SelectorFunction<Flash> flash) {
        this.flash = flash;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private SelectorFunction<Flash> flash;

        public Builder flash(SelectorFunction<Flash> selector) {
            flash = selector;
            return this;
        }

        public UpdateRequest build() {
            return new UpdateRequest(flash);
        }
    }
}
