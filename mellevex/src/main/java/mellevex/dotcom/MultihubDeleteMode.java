package mellevex.dotcom;

/**
 * What a leaf node does with a study that is deleted across the hubs.
 */
public enum MultihubDeleteMode {
  OBSOLETE,
  NUKE
}
