/*
 * Callback contract for region documents: reports regions added, removed, modified or paged, plus
 * changes to modification state and document name.
 */
package org.talmeto.util.region.document;

import org.talmeto.psi.iregion.RegionData;

public interface IRegionDocumentListener {
    void regionAdded(RegionData docAtom);

    void regionRemoved(RegionData atom);

    void regionModified(RegionData oldAtom, RegionData newAtom);

    void pageChanged(RegionData region);

    void modificationStateChanged();

    void documentNameChanged();
}
