/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a swingometer poll.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Diametric;

public class SwingPoll extends Diametric {
}
