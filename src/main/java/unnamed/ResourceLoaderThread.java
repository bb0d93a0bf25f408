/*
 * Background thread that calls load() on the owner's first two urlFetchers and then its first five
 * imageLoaders, one after another.
 */
package unnamed;

final class ResourceLoaderThread extends Thread {
    private final OtherGamesScreen owner;
    
    ResourceLoaderThread(final OtherGamesScreen owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        for (int i = 0; i < 2; ++i) {
            this.owner.urlFetchers[i].load();
        }
        for (int j = 0; j < 5; ++j) {
            this.owner.imageLoaders[j].load();
        }
    }
}
