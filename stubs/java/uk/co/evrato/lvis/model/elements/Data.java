/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a content element
 * (article, video, gallery, ...), all in its custom fields.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Frame;

public class Data extends Frame {
}
