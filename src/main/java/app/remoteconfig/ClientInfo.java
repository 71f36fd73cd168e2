/*
 * Holds a client's random number and region; the two channel constructor arguments are not stored.
 */
package app.remoteconfig;

public class ClientInfo {
   public int randomNumber;
   public String region;

   public ClientInfo(int randomNumber, String region, String buildChannel, String firstOpenChannel) {
      this.randomNumber = randomNumber;
      this.region = region;
   }
}
