package resource;

/**
 * Describes a resource to be loaded.
 */
public class ResourceDef
{
}
