package co.evrato.fancompanion.model;

import java.util.ArrayList;

/**
 * HomeActivity's grid cells, newest first.
 */
public class GridCellsList<E> extends ArrayList<E> {
}
