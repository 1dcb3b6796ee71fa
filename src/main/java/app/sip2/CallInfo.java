/*
 * Read access to one call party; only the name is settable.
 */
package app.sip2;

public interface CallInfo {
    public String getAddress();

	public String getName();

	public String getNumber();

	public String getEmail();

	public String getGuid();
	
	public void setName(String name);
}
