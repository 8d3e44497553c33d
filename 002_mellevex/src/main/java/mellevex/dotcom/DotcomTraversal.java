package mellevex.dotcom;

import mellevex.imsession.IMSession;

import java.io.IOException;

/** PLACEHOLDER: to be written (issue 6) */
public abstract class DotcomTraversal {

  protected abstract boolean amILeaf();

  protected abstract String doJob(IMSession session, boolean amILeaf, boolean prepared);

  protected abstract String[] getChildren();

  public abstract void readParams(IMSession session) throws IOException;

  protected abstract void addParams(IMSession session);
}
