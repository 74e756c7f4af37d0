/*
 * Contract for fragments on the play screen: the host passes in the video type, program details
 * and similar-content code.
 */
package com.fenrelia.koocan.fragment;

import com.fenrelia.koocan.bean.ProgramBean;

public abstract class BasePlayActivityFragment extends BaseActivityFragment {

    public abstract void setVideoType(String videoType);

    public abstract void setVideoInfo(ProgramBean programBean);

    public abstract void setSimilarCode(String code);

}
