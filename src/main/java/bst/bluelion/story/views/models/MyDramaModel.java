/*
 * Records one enrollment: the nested EventModel, the number of children, payment reference and
 * status, and contact data. The amount stays a string beside its currency.
 */
package bst.bluelion.story.views.models;

import java.io.Serializable;

public class MyDramaModel implements Serializable {
    public int id;
    public int childrenNumber;
    public String enrollDate;
    public EventModel event;
    public String referenceNumber;
    public String status;
    public String amount;
    public String currency;
    public String paymentMethod;
    public String barCode;
    public String remark;
    public String parentName;
    public String phoneNumber;
}
