/*
 * Describes RegionImpl to the Mundo runtime: names its external type and Java class, declares its
 * data field, creates empty instances, and copies data into and out of a TypedMap during
 * passivation and activation.
 */
package org.talmeto.util.region.document;

import org.talmeto.psi.iregion.RegionData;
import org.mundo.rt.Metaclass;
import org.mundo.rt.TypedMap;

/**
 * Metaclase para RegionImpl.
 */
public class MetaRegionImpl extends Metaclass {
    @Override
    public String getExternalTypeName() {
        return "org.talmeto.util.region.document.RegionImpl";
    }

    @Override
    public Class getJavaClass() {
        return RegionImpl.class;
    }

    @Override
    public String getFields() {
        // Appends to the inherited field list so superclass fields stay declared before data.
        return super.getFields()+
            "org.talmeto.psi.iregion.RegionData data;";
    }

    @Override
    public RegionImpl newInstance()
            throws InstantiationException {
        return new RegionImpl();
    }

    @Override
    public void passivate(Object object, TypedMap map)
            throws Exception {
        super.passivate(object, map);
        RegionImpl obj = (RegionImpl) object;
        TypedMap mData = map;
        mData.putPassivated("data", obj.data);
    }

    @Override
    public void activate(Object object, TypedMap map, TypedMap argRef )
            throws Exception {
        super.activate(object, map, argRef);
        RegionImpl obj = (RegionImpl) object;
        TypedMap mData = map;
        // If activating data throws, the error is printed and obj.data keeps the value it held
        // before.
        try {
            obj.data = (RegionData) mData.getActivated("data", argRef);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
