#!/usr/bin/env bash
# Starts CELSIUS: builds the MIDlet suite and the stand-ins, starts the listings-server stand-in on a
# loopback port, then MicroEmulator 2.0.4 with the MIDlet, the SMS stand-in first on its class path
# and its HTTP proxy pointed at the listings stand-in. EMULATOR=Headless runs it without a window.
# Sent SMS are recorded in target/sms.log, the statistics the stand-in receives in target/stats.log.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${LISTINGS_PORT:-8780}"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/emu.cp -Dmdep.includeScope=test \
  -DexcludeArtifactIds=cldcapi11,midpapi20,junit,hamcrest-core
java -cp target/test-classes listings.ListingServer "$PORT" target/stats.log &
LISTINGS=$!
trap 'kill $LISTINGS' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dsms.log=target/sms.log \
  -cp "target/test-classes:$(cat target/emu.cp):target/celsius-1.0.jar" \
  "org.microemu.app.${EMULATOR:-Main}" CELSIUS.CELSIUS_2
