/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package fr.fenvara.leveldown;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="fr.fenvara.leveldown.permission.C2D_MESSAGE";
    }
}
