/*
 * Position and size accessors for a rectangle; LevelButton implements them.
 */
package unnamed;

public interface Bounded {

	int getPosY();
	int getPosX();
	int getWidth();
	int getHeight();

}
