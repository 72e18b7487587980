/*
 * Holds one purchasable package: its id, total and pearlet count, and a check flag that starts
 * false.
 */
package bst.bluelion.story.views.models;

import java.io.Serializable;

public class PurchasePearletModel implements Serializable {
    public int id;
    public int total;
    public int pearlet;
    public boolean isCheck = false;
}
