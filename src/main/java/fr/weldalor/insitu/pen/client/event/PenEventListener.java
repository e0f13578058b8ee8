/*
 * Common parent of the pen listener interfaces; declares no methods itself.
 */
package fr.weldalor.insitu.pen.client.event;

public interface PenEventListener
{
}
