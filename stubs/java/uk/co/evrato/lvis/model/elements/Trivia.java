/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a trivia question.
 */
package uk.co.evrato.lvis.model.elements;

import uk.co.evrato.lvis.model.elements.base.Quiz;

public class Trivia extends Quiz {
}
