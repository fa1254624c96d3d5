package zendavan.valrevia.ec.tabnav.global;

/**
 * The Tab Pager App default configurations
 */
public interface TpgConst {
    //Pager Loading status
    public interface LoadingStatus {
        int STATE_LOADING = 100;
        int STATE_ERROR = 101;
        int STATE_EMPTY = 102;
        int STATE_SUCCESS = 103;
        int STATE_DEFAULT = 104;
    }

    //Pager icon & logo resource id default
    interface PagerResIdDef{
        int PAGER_NO_RES_ID=0;
    }
}
