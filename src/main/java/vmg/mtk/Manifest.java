/*
 * Holds this package's two custom permission names as string constants, both prefixed with
 * vmg.mtk.
 */
package vmg.mtk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="vmg.mtk.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE="vmg.mtk.permission.RECEIVE_ADM_MESSAGE";
    }
}
