// Stand-in for GeckoLib's software.bernie.geckolib.core.object.DataTicket: only the members this mod calls. A typed key
// for data handed to a model during animation.
package software.bernie.geckolib.core.object;

public class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public String id() { return id; }
    public Class<? extends D> objectType() { return objectType; }
}
