#!/usr/bin/env bash
# The README's stand-in command: the MQTT broker (Debian's mosquitto on 127.0.0.1:1883, unless one listens there),
# then the cloud and device stand-ins in one process (com.selnevik.standin.device.DeviceStandIn): the cloud on
# https://127.0.0.1:8443, the devices' set-up port 127.0.0.1:20003 (a W120 hub's 20004), their UDP announcements to
# 127.0.0.1:40001, and alarm/ring/set-up requests on http://127.0.0.1:8091. A run of the app then takes
#   -Dstandin.cloud=https://127.0.0.1:8443 -Dstandin.broker=tcp://127.0.0.1:1883 -Dstandin.device=127.0.0.1:20003
# Extra arguments go to mvn. The broker started here stops with the stand-ins.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  mosquitto -p 1883 &
  broker=$!
  trap 'kill "$broker"' EXIT
fi
mvn -q test-compile exec:java -Dexec.mainClass=com.selnevik.standin.device.DeviceStandIn \
  -Dstandin.broker=tcp://127.0.0.1:1883 "$@"
