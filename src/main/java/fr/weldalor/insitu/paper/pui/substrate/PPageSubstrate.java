/*
 * Page-sized substrate that copies its parent's millimetre shape when attached and ignores pixel
 * shape updates.
 */
package fr.weldalor.insitu.paper.pui.substrate;

import fr.weldalor.insitu.paper.pui.PComponent;

import java.awt.Shape;

public class PPageSubstrate extends PSubstrate {

    public void setParent(PComponent parent) {
        super.setParent(parent);
        shape = parent.getShapeInMM();
    }

    @Override
    public void setShapeInPixels(Shape shape) {
        // no op
    }

}
