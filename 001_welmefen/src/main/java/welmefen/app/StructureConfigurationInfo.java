package welmefen.app;

/**
 * The parts of the structure editor a host shows, beyond those of the style editor:
 * the ruler option and the option to show non-MathML markup. Both are shown.
 */
public class StructureConfigurationInfo extends StyleConfigurationInfo
{
  public boolean includeRulerOption() { return true; }
  public boolean includeNonMMLOption() { return true; }
}
