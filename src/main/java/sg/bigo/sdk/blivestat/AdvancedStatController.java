/*
 * StatController subtype that adds no methods of its own.
 */
package sg.bigo.sdk.blivestat;

public interface AdvancedStatController extends StatController {
}
