/*
 * Describes an object with a name, comment and value that reports whether its size is fixed and
 * can clone itself.
 */
package core.external.io;

public abstract interface IStreamOperator
{
  public abstract String getComment();
  public abstract void setComment(String comment);
  public abstract String getName();
  public abstract void setName(String name);
  public abstract Object getValue();
  public abstract void setValue(Object value);
  public abstract Boolean isStaticSize();
  public abstract IStreamOperator clone();
}
