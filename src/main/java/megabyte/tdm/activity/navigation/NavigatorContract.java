/*
 * Lets a caller refresh a path navigator or move it to a path.
 */
package megabyte.tdm.activity.navigation;

public interface NavigatorContract
{
	void applySpinnerLayout();

	void refresh();

	void selectPath(String path);
}
