package co.evrato.fancompanion.model;

import co.evrato.fancompanion.lvis.AppSetup;

import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * The settings' promo tile, shown at the top of the grid as if it were an element.
 */
public class Promo extends Element {

    private final AppSetup.Promo promo;

    public Promo(AppSetup.Promo promo) {
        this.promo = promo;
    }

    public AppSetup.Promo getPromo() {
        return promo;
    }
}
