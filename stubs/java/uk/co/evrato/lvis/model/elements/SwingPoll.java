/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a swingometer poll, a regular poll
 * (its screen reads it as one).
 */
package uk.co.evrato.lvis.model.elements;

public class SwingPoll extends RegularPoll {
}
