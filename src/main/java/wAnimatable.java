// interface usada para recibir notificaciones de las animaciones

public interface wAnimatable
{
	/**
	 * wAnimation calls each callback only when its matching notify flag was set and the listener
	 * is not null.
	 */
	public void secChanged(wAnimation wa);
	
	// llamado cuando cambia el frame de la animacion

	public void animChanged(wAnimation wa);
	
	// llamado cuando cambio de una animacion a otra

	public void animFinished(wAnimation wa);
	
	// llamado cuando una animacion de tipo ANIM_NOTIFY pasa por todos sus frames

}
