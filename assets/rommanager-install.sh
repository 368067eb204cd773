#!/system/bin/sh
# Install: hands ClockworkMod recovery this folder's extendedcommand and reboots into it.
cp /data/data/com.evrorex.su.root.tools/files/install/extendedcommand /cache/recovery/extendedcommand
reboot recovery
