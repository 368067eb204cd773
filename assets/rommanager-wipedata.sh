#!/system/bin/sh
# Wipe data: hands ClockworkMod recovery this folder's extendedcommand and reboots into it.
cp /data/data/com.evrorex.su.root.tools/files/wipedata/extendedcommand /cache/recovery/extendedcommand
reboot recovery
