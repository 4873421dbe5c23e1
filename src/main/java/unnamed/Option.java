package unnamed;

/**
 * A single selectable option with a name and a numeric kind identifier.
 */
public final class Option {
  private int kind;
  private String name;

  public final String getName() {
    return name;
  }

  public final int getKind() {
    return kind;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public Option(String name, int kind) {
    this.name = name;
    this.kind = kind;
  }

  /**
   * kind stays 0 when this constructor is used.
   */
  public Option(String name) {
    this.name = name;
  }
}
