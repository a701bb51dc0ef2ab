// Stand-in for the administration host's com.ibm.extend.awt.ContainerItem (host not available): a row of a container.
package com.ibm.extend.awt;

public abstract class ContainerItem {
    private Object owner;
    private String description;

    public ContainerItem() {
    }

    public ContainerItem(Object owner, String description) {
        this.owner = owner;
        this.description = description;
    }
}
