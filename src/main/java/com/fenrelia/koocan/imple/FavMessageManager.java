/*
 * Declares setting and querying an album's favorite state for a ProgramBean.
 */
package com.fenrelia.koocan.imple;

import com.fenrelia.koocan.bean.ProgramBean;

public interface FavMessageManager {

    void setFavState(ProgramBean programBean, String vodType, boolean isChecked);
    boolean queryAlbumFav(ProgramBean programBean);
}
