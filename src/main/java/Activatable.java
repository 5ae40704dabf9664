/**
 * Every screen and service that can be shown or told of a change: the int and Object carry the
 * event's data, the byte says which event it is.
 */
public interface Activatable
{
  void setActive(int index, Object data, byte event);
}
